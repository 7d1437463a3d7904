select distinct extract(year from r.mdate)::int as myear, l.location
from mobilesqmreading r
join location l on l.id = r.location_id
join mobilesqm s on s.id = r.sqm_id
order by myear, l.location
