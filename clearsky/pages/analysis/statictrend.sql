select mdate, max(mpsas) as mpsas, max(lunar_alt_deg) as alt, avg(lunar_phase) as phase
from observatorysqmreading
where mdate >= {day1} and mdate < {day2}
group by mdate
order by mdate
